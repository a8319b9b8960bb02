package com.lenovo.calendar.menu.adv;

/** One menu ad of the ad server's Content-list; status 1 means it is shown. */
public class MenuAdvItem {
    private int type;
    private String image;
    private String name;
    private int slot;
    private String uuid;
    private int status;

    public void setType(int type) {
        this.type = type;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public int getSlotId() {
        return slot;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getShowType() {
        return status;
    }
}
