// Stand-in of the platform: a listener told before a filter field of a list opens its F7.
package kd.bos.form.field.events;

public interface BeforeFilterF7SelectListener {
    void beforeF7Select(BeforeFilterF7SelectEvent evt);
}
