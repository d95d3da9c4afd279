package app.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.IOException;
import java.lang.reflect.Proxy;

import org.junit.Test;

import app.delegate.ProxyTarget;
import app.query.QueryBase;
import app.query.QueryCache;
import app.rules.Rule;
import app.tasks.BackgroundTask;

public class ProxyInvocationHandlerTest {
    public interface Greeter extends ProxyTarget {
        String greet(String name) throws IOException;
    }

    static final class Target implements Greeter {
        public String greet(String name) throws IOException {
            if (name.isEmpty()) {
                throw new IOException("no name");
            }
            return "salam " + name;
        }
    }

    @Test
    public void proxyForwardsToTargetAndUnwrapsItsExceptions() throws Exception {
        Target target = new Target();
        ProxyInvocationHandler handler = new ProxyInvocationHandler(target);
        Greeter greeter = (Greeter) Proxy.newProxyInstance(Greeter.class.getClassLoader(), new Class<?>[]{Greeter.class}, handler);
        assertEquals("salam ali", greeter.greet("ali"));
        IOException thrown = assertThrows(IOException.class, () -> greeter.greet(""));
        assertEquals("no name", thrown.getMessage());
        assertEquals(handler, new ProxyInvocationHandler(target));
        assertEquals(target.hashCode(), handler.hashCode());
    }

    // The query, cache and rule types stand on their supertypes.
    @Test
    public void queryCacheAndRuleTypesStandOnTheirSupertypes() {
        StringBuilder applied = new StringBuilder();
        Rule rule = new Rule(3, 1) {
            public void apply(BackgroundTask task) {
                applied.append(weight).append('/').append(order);
            }
        };
        rule.apply(new BackgroundTask() { });
        assertEquals("3/1", applied.toString());
        Object query = new QueryBase() { };
        assertEquals(true, query instanceof v.c_2 && query instanceof r.e_2);
        assertEquals(true, new QueryCache() { } instanceof v0.f_2 && QueryCache.cache != null);
    }
}
