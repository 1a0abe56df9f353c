package com.melvevo.pokefind.items;

/**
 * Mutable bean, null until set. Address and website can be set but not read back; name, email and
 * phone have getters.
 */
public class ContactInfo {
    private String address;
    private String email;
    private String name;
    private String phone;
    private String website;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setWebsite(String website) {
        this.website = website;
    }
}
