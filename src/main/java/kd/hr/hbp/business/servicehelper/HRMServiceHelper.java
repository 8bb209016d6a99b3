/*
 * Calls a method by name on a service object that ServiceRegistry finds by app id and service
 * name, choosing the method by reflection from the arguments' count and runtime types. Both public
 * entry points hand their arguments unchanged to invoke, and accepts decides whether a method
 * fits. Failures surface as KDBizException, except that a RuntimeException thrown inside the
 * target method is rethrown as it is.
 */
package kd.hr.hbp.business.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.google.common.primitives.Primitives;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.service.ServiceRegistry;

/**
 * 调用其他应用注册的微服务
 */
public class HRMServiceHelper {

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] args) {
        return invoke(appId, serviceName, methodName, args);
    }

    public static Object invokeHRService(String appId, String serviceName, String methodName, Object[] args) {
        return invoke(appId, serviceName, methodName, args);
    }

    /**
     * 调用该应用该服务名下对象的同名方法（参数个数与类型相符），返回其结果
     */
    private static Object invoke(String appId, String serviceName, String methodName, Object[] args) {
        Object service = ServiceRegistry.get(appId, serviceName);
        if (service == null) {
            throw new KDBizException(String.format("service %s of app %s is not registered", serviceName, appId));
        }
        // A null argument array counts as a call with no arguments, so it fits only methods
        // without parameters.
        Object[] params = args == null ? new Object[0] : args;
        // The first public method, inherited ones included, with the right name and fitting
        // arguments is invoked. When several overloads fit, the winner depends on getMethods
        // order, which the JDK does not fix.
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && accepts(method.getParameterTypes(), params)) {
                try {
                    method.setAccessible(true);
                    return method.invoke(service, params);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    // A checked exception from the target is wrapped, with the method name as the
                    // error code and the cause's text as the message.
                    throw new KDBizException(cause, new ErrorCode(methodName, String.valueOf(cause)));
                } catch (IllegalAccessException e) {
                    throw new KDBizException(e, new ErrorCode(methodName, e.getMessage()));
                }
            }
        }
        throw new KDBizException(String.format("service %s of app %s has no method %s for %d arguments",
                serviceName, appId, methodName, params.length));
    }

    private static boolean accepts(Class<?>[] types, Object[] params) {
        if (types.length != params.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // A null argument fits any reference parameter but no primitive one. Otherwise the
            // parameter type is boxed first, so a Long argument fits a long parameter, while a
            // Long where an Integer is declared is rejected.
            if (params[i] == null ? types[i].isPrimitive() : !Primitives.wrap(types[i]).isInstance(params[i])) {
                return false;
            }
        }
        return true;
    }
}
