/*
 * Drives the /api/tis_interface endpoint through MockMvc while a Python stub of the remote API
 * runs as a child process. The stub's first output line gives its port, which is put in the
 * aodian.api property so TisService requests go to it; the stub is destroyed after all tests. The
 * tests check create, list and delete, an API error passed through unchanged, and errors reported
 * with Flag 104 for an unknown or missing method.
 */
package com.elrotix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

@SpringBootTest
@AutoConfigureMockMvc
class TisApiTest {

    static Process stub;

    @Autowired
    MockMvc mvc;

    @BeforeAll
    static void startStub() throws Exception {
        // Stderr is inherited so stub failures appear in the test output; stdout stays piped for
        // reading the port.
        stub = new ProcessBuilder("python3", "stubs/aodian_openapi.py", "0").redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // nextLine blocks until the stub prints its port line.
        System.setProperty("aodian.api", "http://127.0.0.1:" + new Scanner(stub.getInputStream()).nextLine() + "/v2/");
    }

    @AfterAll
    static void stopStub() {
        stub.destroy();
    }

    /**
     * Arguments are name/value pairs; a repeated name such as tags[] adds several values, and an
     * odd count throws ArrayIndexOutOfBoundsException.
     */
    JSONObject call(String... params) throws Exception {
        MockHttpServletRequestBuilder request = post("/api/tis_interface");
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return new JSONObject(mvc.perform(request).andReturn().getResponse().getContentAsString());
    }

    @Test
    void createListDelete() throws Exception {
        JSONObject first = call("method", "create", "name", "a");
        call("method", "create", "name", "b", "tags[]", "x", "tags[]", "y");
        // The stub is expected to number records from 1 in creation order.
        assertTrue(new JSONArray("[{id:1,name:a},{id:2,name:b,'tags[]':[x,y]}]").similar(call("method", "getList").getJSONArray("List")));
        assertEquals(100, call("method", "delete", "id", first.get("id").toString()).getInt("Flag"));
        assertTrue(new JSONArray("[{id:2,name:b,'tags[]':[x,y]}]").similar(call("method", "getList").getJSONArray("List")));
    }

    @Test
    void apiErrorPassesThrough() throws Exception {
        assertTrue(new JSONObject("{Flag:102,FlagString:'no such id 999'}").similar(call("method", "delete", "id", "999")));
    }

    @Test
    void controllerErrors() throws Exception {
        assertTrue(new JSONObject("{Flag:104,FlagString:'method nope error'}").similar(call("method", "nope")));
        assertEquals(104, call("name", "a").getInt("Flag"));
    }
}
