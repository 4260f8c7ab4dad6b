/*
 * Turns a class's instance field names into a comma list, and turns that list into Table API field
 * expressions for createTemporaryView.
 */
package cn.com.daltator.bd.flink.utils;

import static org.apache.flink.table.api.Expressions.$;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.StringJoiner;

import org.apache.flink.table.expressions.Expression;

/**
 * 类字段与flink表字段的转换
 */
public class FieldUtils {

    /**
     * 类的非静态字段名，以逗号分隔
     */
    public static String getFieldNames(Class<?> clazz) {
        StringJoiner fieldNames = new StringJoiner(",");
        // Only fields declared on the class itself count, not inherited ones, and the JVM does not
        // promise declaration order.
        for (Field field : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                fieldNames.add(field.getName());
            }
        }
        return fieldNames.toString();
    }

    /**
     * 逗号分隔的字段名转换为createTemporaryView的字段表达式
     */
    public static Expression[] convertFieldArray(String fieldNames) {
        // Names are trimmed: "a, b" yields $("a") and $("b").
        return Arrays.stream(fieldNames.split(",")).map(name -> $(name.trim())).toArray(Expression[]::new);
    }
}
