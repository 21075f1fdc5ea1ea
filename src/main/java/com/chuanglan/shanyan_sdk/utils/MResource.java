/*
 * Looks up resource identifiers by name at run time, using reflection on the app's generated R
 * class, which is found from the Context's package name. Each method returns 0, or null for the
 * array lookup, when the class or field is missing or reflection fails, and it prints the stack
 * trace.
 */
package com.chuanglan.shanyan_sdk.utils;

import android.content.Context;

import java.lang.reflect.Field;

public class MResource {
    /**
     * 根据类型以及资源ID的名字,获取资源ID
     * 
     * @param type    资源类型，如string,layout,id等
     * @param name    资源名
     */
    public static int getIdByName(Context context, String type, String name) {
        int id = 0;
        String pkgName = context.getPackageName();
        try {
            Class<?>[] classes = Class.forName(pkgName + ".R").getClasses();
            Class<?> desireClass = null;
            for (Class<?> cls : classes) {
                // Nested class names look like pkg.R$string, so the part after '$' is compared
                // with type.
                String className = cls.getName().split("\\$")[1];
                if (className.equals(type)) {
                    desireClass = cls;
                    break;
                }
            }

            if (desireClass != null) {
                // The field is static, so the object passed to getInt is ignored.
                id = desireClass.getField(name).getInt(desireClass);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    public static int getStyleableFieldId(Context context, String styleableName, String fieldName) {
        String pkgName = context.getPackageName();
        String name = pkgName + ".R";
        // Index fields inside R.styleable are named styleable_attribute, for example
        // MyView_textColor.
        String field = styleableName + "_" + fieldName;
        try {
            Class<?>[] c = Class.forName(name).getClasses();
            for (Class cls : c) {
                if (cls.getSimpleName().equals("styleable")) {
                    Field[] fields = cls.getFields();
                    for (Field f : fields) {
                        if (f.getName().equals(field)) {
                            return (Integer) f.get(null);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int[] getStyleableIntArray(Context context, String fieldName) {
        String pkgName = context.getPackageName();
        // Reads the int[] field named fieldName directly from the nested class R$styleable.
        String name = pkgName + ".R$styleable";

        try {
            Field[] c = Class.forName(name).getFields();
            for (Field f : c) {
                if (f.getName().equals(fieldName)) {
                    return (int[]) f.get(null);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
