/*
 * Builds the left navigation pane of a form that shows related pages for one entity type, taken
 * from the "hbss_entitytype_id" custom parameter. For that type, HRRelatePanelSetFactory supplies
 * the list of related pages, and each page gets one clickable label inside its own flex panel.
 * These are built first as control metadata and then as runtime controls, and onGetControl hands
 * back a Label wired to this plugin for each page key. After binding, and on each label click, the
 * chosen page opens in the "mainpagepanel" container and the labels are restyled so only that one
 * has the selected look. The "imgup" and "imgdown" vectors collapse and expand a second panel
 * part.
 */
package kd.hr.hbp.formplugin.web.rp;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.rp.HRRelatePanelSetFactory;
import kd.hr.hbp.business.service.rp.RelatePageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.control.HRImageAp;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * 单据内容导航配置左侧操作界面
 */
public class HRRelatePageLeftDynamicPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void initialize() {
        super.initialize();
        // The second part starts collapsed with the down arrow visible, the same state an "imgup"
        // click gives.
        hidePartTwoPanel();
    }

    @Override
    public void registerListener(EventObject e) {
        // Only the two arrow vectors get listeners here; page labels get theirs when onGetControl
        // creates them.
        this.addClickListeners("imgdown", "imgup");
    }

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
        FormShowParameter showParameter = (FormShowParameter) e.getSource();
        String relateEntityTypeId = (String) showParameter.getCustomParam("hbss_entitytype_id");

        // 创建单据默认导航界面
        FlexPanelAp headPanelAp = createRelatePageInfoPanelAp(relateEntityTypeId);
        Map<String, Object> mapHead = new HashMap<>();
        mapHead.put("id", "flexpanelrelateinfo");
        // Only the generated panel's "items" are sent under the existing "flexpanelrelateinfo" id,
        // so the page panels are placed inside that container instead of forming a new control.
        mapHead.put("items", headPanelAp.createControl().get("items"));
        e.getItems().add(mapHead);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormView formView = (FormView) e.getSource();
        String relateEntityTypeId = (String) formView.getFormShowParameter().getCustomParam("hbss_entitytype_id");

        // 创建单据默认导航界面
        FlexPanelAp headPanelAp = createRelatePageInfoPanelAp(relateEntityTypeId);
        Container relatePanel = this.getView().getControl("flexpanelrelateinfo");
        // Runtime children are appended to the existing container and then indexed, so the view
        // can find each page panel and label by key.
        relatePanel.getItems().addAll(((Container) headPanelAp.buildRuntimeControl()).getItems());
        this.getView().createControlIndex(relatePanel.getItems());
    }

    /**
     * Returns a new Label for any key that equals a related page number in lower case, bound to
     * this view with this plugin as click listener; this is how label clicks reach click(). Keys
     * that match no page leave the control unset, and if two numbers lower to the same key the
     * last one wins.
     */
    public void onGetControl(OnGetControlArgs e) {
        FormView formView = (FormView) e.getSource();
        String relateEntityTypeId = (String) formView.getFormShowParameter().getCustomParam("hbss_entitytype_id");
        List<RelatePageInfo> pageInfoList = HRRelatePanelSetFactory.getRelatePageInfoList(relateEntityTypeId);
        RelatePageInfo relatePageInfo = null;
        Label relatePagelabel = null;
        String pageKey = null;

        int size = pageInfoList.size();
        for (int i = 0; i < size; i++) {
            relatePageInfo = pageInfoList.get(i);
            pageKey = relatePageInfo.getNumber().toLowerCase();
            if (HRStringUtils.equals(pageKey, e.getKey())) {
                relatePagelabel = new Label();
                relatePagelabel.setKey(pageKey);
                relatePagelabel.setView(getView());
                relatePagelabel.addClickListener(this);
                e.setControl(relatePagelabel);
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // currentRelatePage must be set: both calls below use it directly, and a null value throws
        // when it is compared or upper-cased; pageIcons may be absent.
        String curRelatedPageKey = (String) getView().getFormShowParameter().getCustomParam("currentRelatePage");
        Map<String, String> pageIconMap = (Map) getView().getFormShowParameter().getCustomParam("pageIcons");
        showRelatedPageInContainer(curRelatedPageKey);
        setSelectRelatePageLabelStyle(curRelatedPageKey, pageIconMap);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        //获取点击label设置label的样式
        if (evt.getSource() instanceof Label) {
            Label curClickLabel = (Label) evt.getSource();
            //获取控件的标识
            String labelName = curClickLabel.getKey();
            // A label click collapses the second part, restyles the labels with the clicked key as
            // selected, then opens that page.
            hidePartTwoPanel();
            Map<String, String> pageIconMap = (Map) getView().getFormShowParameter().getCustomParam("pageIcons");
            setSelectRelatePageLabelStyle(curClickLabel.getKey(), pageIconMap);
            // 显示点击的表单
            showRelatedPageInContainer(labelName);

            // 将当前点击的导航结点存储到页面缓存中
            getPageCache().put("currentRelatePage", labelName);

        } else if (evt.getSource() instanceof Vector) {
            Vector clickImg = (Vector) evt.getSource();
            if (clickImg.getKey().equals("imgup")) {
                this.hidePartTwoPanel();
            } else if (clickImg.getKey().equals("imgdown")) {
                this.showPartTwoPanel();
            }
        }
    }

    /**
     * 设置选中内容导航项的样式
     *
     * @param labelNumber
     * @param pageIconMap
     */
    private void setSelectRelatePageLabelStyle(String labelNumber, Map<String, String> pageIconMap) {
        String relateEntityTypeId = (String) this.getView().getFormShowParameter().getCustomParam("hbss_entitytype_id");
        RelatePageInfo relatePageInfo = null;
        LabelAp relateLabelPanelAp = null;
        FlexPanelAp relatePanelAp = null;
        List<RelatePageInfo> pageInfoList = HRRelatePanelSetFactory.getRelatePageInfoList(relateEntityTypeId);
        // 把选择的还原(标签)
        int size = pageInfoList.size();
        // Every page except the selected one gets its plain label and plain panel metadata again,
        // which clears a selected style left by an earlier click; the incoming key is lower case,
        // so each page number is lowered before comparing.
        for (int i = 0; i < size; i++) {
            relatePageInfo = pageInfoList.get(i);
            if (labelNumber.equals(relatePageInfo.getNumber().toLowerCase())) {
                continue;
            }

            relateLabelPanelAp = assembleRelatePageLabelAp(relatePageInfo);
            this.getView().updateControlMetadata(relateLabelPanelAp.getKey(), relateLabelPanelAp.createControl());

            // 面板
            relatePanelAp = assembleRelatePanelAp(relatePageInfo.getNumber() + "panel");
            relatePanelAp.getItems().add(relateLabelPanelAp);
            if (pageIconMap != null && !pageIconMap.isEmpty()) {
                // An icon is added only when pageIcons has an entry under the page number exactly
                // as stored, not lowered.
                if (pageIconMap.containsKey(relatePageInfo.getNumber())) {
                    // 单据图标
                    ImageAp pageIconAp = assembleImageAp(relatePageInfo.getNumber(), pageIconMap);
                    relatePanelAp.getItems().add(pageIconAp);
                }
            }

            this.getView().updateControlMetadata(relatePanelAp.getKey(), relatePanelAp.createControl());
        }

        // The factory is queried with the upper-cased key, e.g. a click on label "abc" asks for
        // page "ABC".
        relatePageInfo = HRRelatePanelSetFactory.getRelatePageInfo(relateEntityTypeId, labelNumber.toUpperCase());
        LabelAp selectLabelAp = assembleSelectRelatePageLabelAp(relatePageInfo);
        this.getView().updateControlMetadata(selectLabelAp.getKey(), selectLabelAp.createControl());

        // 面板
        FlexPanelAp selectFlexPanelAp = assembleSelectRelatePanelAp(relatePageInfo.getNumber() + "panel");
        selectFlexPanelAp.getItems().add(selectLabelAp);

        String number = relatePageInfo.getNumber();
        if (pageIconMap != null && !pageIconMap.isEmpty()) {
            if (pageIconMap.containsKey(number)) {
                // 单据图标
                ImageAp pageIconAp = assembleImageAp(number, pageIconMap);
                selectFlexPanelAp.getItems().add(pageIconAp);
            }
        }

        this.getView().updateControlMetadata(selectFlexPanelAp.getKey(), selectFlexPanelAp.createControl());
    }

    /**
     * 根据标识在容器中显示左侧按钮切换到的表单
     *
     * @param relatedNumber
     */
    private void showRelatedPageInContainer(String relatedNumber) {
        String relateEntityTypeId = (String) this.getView().getFormShowParameter().getCustomParam("hbss_entitytype_id");
        // 取出当前标识对应的表单应用标识
        RelatePageInfo relatePageInfo = HRRelatePanelSetFactory.getRelatePageInfo(relateEntityTypeId, relatedNumber.toUpperCase());
        String relatedPageName = relatePageInfo.getPageNumber();

        // The page type picks how the page opens, always in "mainpagepanel": "1" a single record
        // form, "2" a list in "hr_list", "4" a card view in "hbp_cardviewtpl", "3" a plain form;
        // any other type opens nothing.
        if (relatePageInfo.getPageType().equals("1")) {
            BaseShowParameter formShowParameter = new BaseShowParameter();
            formShowParameter.setFormId(relatedPageName);
            // All custom params of this view, including the entity type id and current object id,
            // are passed on to the opened page.
            formShowParameter.setCustomParams(getView().getFormShowParameter().getCustomParams());
            formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(relatedPageName);
            // currentObjectPKId is parsed with Long.valueOf, so a null or non-numeric value throws
            // NumberFormatException here; the parsed id is matched against the page's main
            // property.
            String currentObjId = (String) getView().getFormShowParameter().getCustomParam("currentObjectPKId");
            QFilter mainObjFilter = new QFilter(relatePageInfo.getMainPropName(), "=", Long.valueOf(currentObjId));
            // customPKFilter maps a page form id to a serialized QFilter that is ANDed onto the
            // main-object filter for that page only.
            Map<String, String> customPKFilterMap = (Map) getView().getFormShowParameter().getCustomParam("customPKFilter");
            if (customPKFilterMap != null) {
                String customPKFilterMapValue = customPKFilterMap.get(relatedPageName);
                if (customPKFilterMapValue != null) {
                    QFilter customPKFilter = QFilter.fromSerializedString(customPKFilterMapValue);
                    mainObjFilter.and(customPKFilter);
                }
            }
            QFilter[] objFilterArray = new QFilter[]{mainObjFilter};
            DynamicObject[] relatePageObjArray = serviceHelper.query("id", objFilterArray);
            // If any record matches, the first returned is opened in view mode; with no match the
            // form opens to add a new record.
            if (relatePageObjArray != null && relatePageObjArray.length > 0) {
                // 如果不为空则取第一个对象，并且设置主键值，单据状态设置VIEW状态
                formShowParameter.setPkId(relatePageObjArray[0].get("id"));
                formShowParameter.setBillStatus(BillOperationStatus.VIEW);
                formShowParameter.setStatus(OperationStatus.VIEW);
            } else {
                formShowParameter.setBillStatus(BillOperationStatus.ADDNEW);
                formShowParameter.setStatus(OperationStatus.ADDNEW);
            }
            formShowParameter.getOpenStyle().setTargetKey("mainpagepanel");
            this.getView().showForm(formShowParameter);
        } else if (relatePageInfo.getPageType().equals("2")) {
            // 列表页面
            ListShowParameter formShowParameter = new ListShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            formShowParameter.getOpenStyle().setTargetKey("mainpagepanel");
            formShowParameter.setFormId("hr_list");
            formShowParameter.setBillFormId(relatedPageName);
            formShowParameter.setLookUp(false);
            formShowParameter.setCustomParam("type", "list");
            formShowParameter.setCustomParams(getView().getFormShowParameter().getCustomParams());

            // 设置过滤条件
            if (HRStringUtils.isNotEmpty(relatePageInfo.getFilterCondition())) {
                QFilter qFilter = QFilter.of(relatePageInfo.getFilterCondition());
                formShowParameter.getListFilterParameter().setFilter(qFilter);
            }

            this.getView().showForm(formShowParameter);
        } else if (relatePageInfo.getPageType().equals("4")) {
            // 卡片页面
            ListShowParameter formShowParameter = new ListShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            formShowParameter.getOpenStyle().setTargetKey("mainpagepanel");
            formShowParameter.setFormId("hbp_cardviewtpl");
            formShowParameter.setBillFormId(relatedPageName);
            formShowParameter.setLookUp(false);
            formShowParameter.setCustomParam("type", "list");
            formShowParameter.setCustomParams(getView().getFormShowParameter().getCustomParams());

            this.getView().showForm(formShowParameter);
        } else if (relatePageInfo.getPageType().equals("3")) {
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            formShowParameter.getOpenStyle().setTargetKey("mainpagepanel");
            formShowParameter.setFormId(relatedPageName);
            formShowParameter.setCustomParams(getView().getFormShowParameter().getCustomParams());
            this.getView().showForm(formShowParameter);
        }
    }

    /**
     * 创建单据内容导航界面中所有的界面
     *
     * @param relateEntityTypeId
     * @return
     */
    private FlexPanelAp createRelatePageInfoPanelAp(String relateEntityTypeId) {
        // The outer panel "relatePageflexpanellistap" holds one row panel per page, in the order
        // the factory returns them.
        FlexPanelAp relatePanelAp = assembleRelatePanelAp("relatePageflexpanellistap");

        List<RelatePageInfo> pageInfoList = HRRelatePanelSetFactory.getRelatePageInfoList(relateEntityTypeId);

        //面板
        this.addAllPageLabelForRelatePanel(relatePanelAp, pageInfoList);
        return relatePanelAp;
    }

    private void addAllPageLabelForRelatePanel(FlexPanelAp relatePanelAp, List<RelatePageInfo> pageInfoList) {
        RelatePageInfo pageInfo = null;
        LabelAp lblRelatePageAp = null;
        FlexPanelAp relateLabelPanelAp = null;
        int size = pageInfoList.size();
        for (int i = 0; i < size; i++) {
            pageInfo = pageInfoList.get(i);
            lblRelatePageAp = assembleRelatePageLabelAp(pageInfo);
            relateLabelPanelAp = assembleRelatePanelAp(pageInfo.getNumber() + "panel");
            relateLabelPanelAp.getItems().add(lblRelatePageAp);

            relatePanelAp.getItems().add(relateLabelPanelAp);
        }
    }

    /**
     * 画图
     * @param number
     * @param pageIconMap
     * @return
     */
    private ImageAp assembleImageAp(String number, Map<String, String> pageIconMap) {
        // The image key is the "pageIcon" prefix plus the page number, and its image comes from
        // pageIcons; both callers first check that the map holds the number.
        String imageKey = pageIconMap.get(number);
        return ((HRImageAp.Builder) new HRImageAp.Builder("pageIcon" + number)
                .setHeight("5px")
                .setWidth("5px")
                .setGrow(0)
                .setShrink(1)
                .setRadius("30px")
                .setImageKey(imageKey)
                .setMarginTop("10px"))
                .setClickable(true).build();
    }

    /**
     * 创建面板控件对象
     *
     * @return
     */
    private FlexPanelAp assembleRelatePanelAp(String relatePanelName) {
        FlexPanelAp relatePanelAp = new FlexPanelAp();
        relatePanelAp.setKey(relatePanelName);
        relatePanelAp.setWrap(true);
        relatePanelAp.setDirection("row");
        relatePanelAp.setAlignItems("flex-start");
        relatePanelAp.setJustifyContent("flex-start");
        // Every row panel is 34px high and carries an empty border, so updating a formerly
        // selected panel with this metadata drops its left border.
        relatePanelAp.setHeight(new LocaleString("34px"));
        Style style = new Style();
        Border border = new Border();
        style.setBorder(border);
        relatePanelAp.setStyle(style);
        return relatePanelAp;
    }

    /**
     * 创建面板控件对象
     *
     * @return
     */
    private FlexPanelAp assembleSelectRelatePanelAp(String relatePanelName) {
        FlexPanelAp relatePanelAp = new FlexPanelAp();
        relatePanelAp.setKey(relatePanelName);
        relatePanelAp.setWrap(true);
        relatePanelAp.setDirection("row");
        relatePanelAp.setAlignItems("flex-start");
        relatePanelAp.setJustifyContent("flex-start");
        relatePanelAp.setHeight(new LocaleString("34px"));
        Style style = new Style();
        Border border = new Border();

        // This left border is the only difference from assembleRelatePanelAp and is what marks the
        // selected item.
        String borderStyle = "4px_solid_themeColor";
        border.setLeft(borderStyle);
        style.setBorder(border);
        relatePanelAp.setStyle(style);
        return relatePanelAp;
    }

    /**
     * 创建内容导航项label
     *
     * @return
     */
    private LabelAp assembleRelatePageLabelAp(RelatePageInfo relatePageInfo) {
        LabelAp lblRelatePageAp = assembleBaseLabelAp(relatePageInfo);
        lblRelatePageAp.setForeColor("#333333");
        Style style = new Style();
        Border border = new Border();
        style.setBorder(border);
        Padding padding = new Padding();
        // The 20px left padding equals the selected label's 16px padding plus the selected panel's
        // 4px left border, so label text lines up in both states.
        padding.setLeft("20px");
        style.setPadding(padding);
        Margin margin = new Margin();
        margin.setTop("10px");
        style.setMargin(margin);
        lblRelatePageAp.setStyle(style);
        return lblRelatePageAp;
    }

    private LabelAp assembleSelectRelatePageLabelAp(RelatePageInfo relatePageInfo) {
        LabelAp lblRelatePageAp = assembleBaseLabelAp(relatePageInfo);
        // The selected label uses the theme colour where unselected labels use a fixed grey.
        lblRelatePageAp.setForeColor("themeColor");
        Style style = new Style();
        Padding padding = new Padding();
        padding.setLeft("16px");
        style.setPadding(padding);
        Margin margin = new Margin();
        margin.setTop("10px");
        style.setMargin(margin);
        lblRelatePageAp.setStyle(style);
        return lblRelatePageAp;
    }

    private LabelAp assembleBaseLabelAp(RelatePageInfo relatePageInfo) {
        LabelAp lblRelatePageAp = new LabelAp();
        // Id and key are both the page number as stored, so each label key and its
        // "panel"-suffixed panel key come from the same value.
        lblRelatePageAp.setId(relatePageInfo.getNumber());
        lblRelatePageAp.setKey(relatePageInfo.getNumber());
        // 控件标签
        lblRelatePageAp.setName(new LocaleString(relatePageInfo.getPageName()));
        lblRelatePageAp.setFontSize(14);
        lblRelatePageAp.setClickable(true);
        return lblRelatePageAp;
    }

    /**
     * 页面第二部分Panel,隐藏与展示转换
     */
    private void showPartTwoPanel() {
        // This method and hidePartTwoPanel set the two panels to opposite visibility, so the
        // second part and the down arrow are never shown together.
        this.getView().setVisible(Boolean.TRUE, new String[]{"flexpanelparttwo"});
        this.getView().setVisible(Boolean.FALSE, new String[]{"flexpaneldownarrow"});
    }

    private void hidePartTwoPanel() {
        this.getView().setVisible(Boolean.FALSE, new String[]{"flexpanelparttwo"});
        this.getView().setVisible(Boolean.TRUE, new String[]{"flexpaneldownarrow"});
    }
}
