package com.lenovo.calendar.postcard.model;

/**
 * What a sent postcard uploads: the sender's details and the finished card's image file.
 */
public class PostcardPayload {
    private String name;
    private String email;
    private String phone;
    private String address;
    private String remark;
    private String imagePath;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getRemark() { return remark; }
    public void setRemark(String remark) { this.remark = remark; }
    public String getImagePath() { return imagePath; }
    public void setImagePath(String imagePath) { this.imagePath = imagePath; }
}
