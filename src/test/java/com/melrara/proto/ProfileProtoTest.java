package com.melrara.proto;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class ProfileProtoTest {
    @Test
    public void feedbackProfileSurvivesTheWire() throws Exception {
        byte[] bytes = ProfileProto.ProfileInfo.newBuilder()
                .setField1("content").setField2("").setField3("1").build().toByteArray();
        // Field 1 and field 3 as length-delimited strings; the empty field 2 is not written.
        byte[] expected = new byte[] {10, 7, 'c', 'o', 'n', 't', 'e', 'n', 't', 26, 1, '1'};
        assertArrayEquals(expected, bytes);
        byte[] again = ProfileProto.ProfileInfo.newBuilder().mergeFrom(bytes).build().toByteArray();
        assertArrayEquals(expected, again);
        assertArrayEquals("content".getBytes(StandardCharsets.UTF_8), java.util.Arrays.copyOfRange(again, 2, 9));
    }
}
