package com.galdetia.doraemon.data.response.course;

/**
 * The ways a course can be paid for; PayMethodAdapter lists them as check boxes.
 */
public class ChoosePayMethodResponse {

    public static class PayMethod {
        private String name;

        public String getName() {
            return name;
        }
    }
}
