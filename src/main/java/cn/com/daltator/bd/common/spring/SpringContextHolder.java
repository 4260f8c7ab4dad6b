/*
 * Lazily builds one Spring context from applicationContext.xml on the classpath at the first
 * getBean call, then serves every later lookup in the JVM from it.
 */
package cn.com.daltator.bd.common.spring;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 按需加载applicationContext.xml，同一JVM内共享
 */
public class SpringContextHolder {

    private static ApplicationContext context;

    public static synchronized <T> T getBean(String name, Class<T> requiredType) {
        if (null == context) {
            context = new ClassPathXmlApplicationContext("applicationContext.xml");
        }
        return context.getBean(name, requiredType);
    }
}
