package com.ixvenor.browse;

import com.ixvenor.http.HttpPath;
import com.ixvenor.http.PortalResponse;

import org.json.JSONException;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The rules the browsing screens rest on: the server's answer envelope and the paths made from
 * the links the server hands out.
 */
public class RulesTest {

    @Test
    public void portalResponseReadsTheEnvelope() throws Exception {
        PortalResponse ok = PortalResponse.parse("{\"code\":200,\"status\":\"success\",\"msg\":\"成功\",\"result\":{\"id\":2}}");
        assertTrue(ok.isOK());
        assertEquals(2, ok.getResultObject().getInt("id"));
        assertNull(ok.getResultArray());

        // an OK answer may carry its own status ("false": the bag changed meanwhile)
        PortalResponse stale = PortalResponse.parse("{\"code\":200,\"status\":\"false\",\"msg\":\"商品已售罄\",\"result\":[1,2]}");
        assertTrue(stale.isOK());
        assertEquals("false", stale.getStatus());
        assertEquals(2, stale.getResultArray().length());
        assertNull(stale.getResultObject());

        PortalResponse revoke = PortalResponse.parse("{\"code\":401,\"status\":\"revoke\",\"msg\":\"登录已失效，请重新登录\",\"result\":null}");
        assertFalse(revoke.isOK());
        assertEquals("revoke", revoke.getStatus());
        assertEquals("登录已失效，请重新登录", revoke.getMsg());
        assertNull(revoke.getResultObject());

        PortalResponse bare = PortalResponse.parse("{\"code\":404}");
        assertFalse(bare.isOK());
        assertEquals("", bare.getStatus());
        try {
            PortalResponse.parse("<html>502 Bad Gateway</html>");
            fail("a page that is not JSON parsed");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void getHttpPathMakesARelativePathOfEveryLinkForm() {
        String host = HttpPath.HOST;
        try {
            HttpPath.HOST = "http://127.0.0.1:8080";
            assertEquals("/article/list/18", HttpPath.getHttpPath("article/list/18"));
            assertEquals("/article/list/8", HttpPath.getHttpPath("/article/list/8"));
            assertEquals("/goods/list/3", HttpPath.getHttpPath(" /goods/list/3 "));
            assertEquals("/ad/list/1", HttpPath.getHttpPath("http://127.0.0.1:8080/ad/list/1"));
            assertEquals("/navigation/list/1?from=app", HttpPath.getHttpPath("https://shop.example.com/navigation/list/1?from=app"));
            assertEquals("/", HttpPath.getHttpPath("https://shop.example.com"));
        } finally {
            HttpPath.HOST = host;
        }
    }
}
