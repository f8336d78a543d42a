package com.galdetia.doraemon.data.response.course;

/**
 * The ways a course can be paid for; PayMethodAdapter lists them as check boxes.
 */
public class ChoosePayMethodResponse {

    public static class PayMethod {
        private String name;
        // The pay way or point card the server books with ("online" for online payment), and the
        // notice to confirm first (an error JSON), if any.
        private String id;
        private String alert;

        public PayMethod(String name, String id, String alert) {
            this.name = name;
            this.id = id;
            this.alert = alert;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public String getAlert() {
            return alert;
        }
    }
}
