package com.cymevio.taida.entity.user;

public class IntegralRule {
    private int errCode;
    private int error_code;
    private String message;
    private int oper_code;
    private boolean success;
    private TagBean tag;

    public TagBean getTag() {
        return tag;
    }

    public static class TagBean {
        private String integralRuleUrl;

        public String getIntegralRuleUrl() {
            return integralRuleUrl;
        }
    }
}
