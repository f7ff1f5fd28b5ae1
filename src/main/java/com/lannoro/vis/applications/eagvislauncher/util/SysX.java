/*
 * Makes random identifiers: UUID text with its hyphens removed, leaving 32 hex characters.
 */
package com.lannoro.vis.applications.eagvislauncher.util;

import java.util.UUID;

public class SysX 
{
    public static String getJavaUuid() 
    {
        String uuid = UUID.randomUUID().toString();
        // 去掉“-”符号 
        return uuid.replaceAll("-", "");
    }

}
