/*
 * Serves /tis_interface under the /api prefix, passing the "method" parameter and the whole
 * request to the inherited execute.
 */
package com.elrotix.web.api;

import com.elrotix.service.api.TisService;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class TisApiController extends ApiController {

    @ResponseBody
    @RequestMapping(value = "/tis_interface")
    public String index(@RequestParam("method") String method, HttpServletRequest request) throws Exception {
        // A new TisService is built for each request with the configured credentials.
        TisService api = new TisService(AodianConfig.ACCESSID, AodianConfig.ACCESSKEY);
        return execute(api, method, request);
    }
}
