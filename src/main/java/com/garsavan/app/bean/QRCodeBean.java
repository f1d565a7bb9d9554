/*
 * Wraps a TenantEntity that holds an int id and a QR URL string.
 */
package com.garsavan.app.bean;

public class QRCodeBean {

    private TenantEntity tenant;

    public TenantEntity getTenant() {
        return tenant;
    }

    public void setTenant(TenantEntity tenant) {
        this.tenant = tenant;
    }

    /**
     * Non-static inner class, so creating one needs an enclosing QRCodeBean instance, as in
     * outer.new TenantEntity().
     */
    public class TenantEntity {
        private int id;
        private String qrUrl;

        public int getId() {
            return id;
        }

        public String getQrUrl() {
            return qrUrl;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setQrUrl(String qrUrl) {
            this.qrUrl = qrUrl;
        }
    }
}
