/*
 * Parses the server's JSON error body with Gson and checks that code and message fill ApiError's
 * fields by name.
 */
package model;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

public class ApiErrorTest {
    @Test
    public void theServersErrorBodyGivesCodeAndMessage() {
        ApiError error = new Gson().fromJson("{\"code\":-10002,\"message\":\"驗證碼錯誤\"}", ApiError.class);
        assertEquals(-10002, error.getCode());
        assertEquals("驗證碼錯誤", error.getMessage());
    }
}
