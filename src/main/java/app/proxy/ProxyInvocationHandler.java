/*
 * Forwards each call made on a dynamic proxy to a ProxyTarget by reflection. The handler's
 * equality and hash follow that target.
 */
package app.proxy;

import app.delegate.ProxyTarget;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ProxyInvocationHandler implements InvocationHandler {

    public final ProxyTarget target;

    public ProxyInvocationHandler(ProxyTarget target) {
        this.target = target;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof ProxyInvocationHandler) {
            // Two handlers are equal when their targets are equal. Any other object is compared
            // with the target directly, so a handler can equal its own target.
            return this.target.equals(((ProxyInvocationHandler) obj).target);
        }
        return this.target.equals(obj);
    }

    @Override
    public final int hashCode() {
        return this.target.hashCode();
    }

    // Resolves the called method through the target's class loader and forwards the call to the target.
    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        ClassLoader classLoader = ProxyTarget.class.getClassLoader();
        try {
            // The declaring class is looked up by name and initialized in ProxyTarget's loader.
            // This lets the method match there even when the proxy interface came from another
            // loader. getDeclaredMethod then needs the same name and parameter types.
            Class<?> resolved = Class.forName(method.getDeclaringClass().getName(), true, classLoader);
            Class<?>[] parameterTypes = method.getParameterTypes();
            return resolved.getDeclaredMethod(method.getName(), parameterTypes).invoke(this.target, args);
        } catch (InvocationTargetException e) {
            // Exceptions thrown by the target are unwrapped and rethrown as they are. Lookup or
            // access failures become a RuntimeException that names the method.
            throw e.getTargetException();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Reflection failed for method " + method, e);
        }
    }
}
