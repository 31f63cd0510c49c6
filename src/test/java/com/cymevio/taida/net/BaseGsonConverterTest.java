package com.cymevio.taida.net;

import static org.junit.Assert.assertEquals;

import com.cymevio.taida.R;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit.mime.TypedOutput;

@RunWith(RobolectricTestRunner.class)
public class BaseGsonConverterTest {

    @Test
    public void postsJsonObjectBodyAsIs() throws Exception {
        JSONObject json = new JSONObject().put("phone", "13800000000").put("type", 1);
        TypedOutput body = new BaseGsonConverter(new Gson()).toBody(json);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        body.writeTo(out);

        assertEquals("application/json; charset=UTF-8", body.mimeType());
        assertEquals(json.toString(), out.toString("UTF-8"));
        assertEquals(out.size(), body.length());
        assertEquals("泰达", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
