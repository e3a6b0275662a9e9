package com.dorratro.jobs;

import com.dorratro.testsupport.AppTest;
import org.junit.Test;

public class CheckoutJobsTest extends AppTest {
    @Test
    public void dbg() throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://api.shop.example/goods/goods_info").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("goods_id=109&user_id=1&token=seedtoken1&timestamp=1700000000&from=Android&uuid=x".getBytes());
        System.out.println("RESP " + new String(c.getInputStream().readAllBytes(), "UTF-8"));
        signIn();
        CartJobsTest.goods("109");
    }
}
