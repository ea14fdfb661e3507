/*
 * Holds the access ID and key that TisApiController passes to TisService.
 */
package com.elrotix.web.api;

public final class AodianConfig {


    public static final String ACCESSID = "修改成自己的AccessID";

    public static final String ACCESSKEY = "修改成自己的AccessKey";

}
