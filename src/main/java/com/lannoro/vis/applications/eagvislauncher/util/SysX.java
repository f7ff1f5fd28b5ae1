package com.lannoro.vis.applications.eagvislauncher.util;

import java.util.UUID;

public class SysX 
{
    public static String getJavaUuid() 
    {
        String uuid = (String) UUID.randomUUID().toString();
        // 去掉“-”符号 
        String id =uuid.replaceAll("-", "");

        return id;
    }

}
