// Plain stand-in for the Zebra RFID API3 SDK (com.zebra.rfid.api3), written from the app's calls,
// not the vendor's code.
package com.zebra.rfid.api3;

public class TagDataArray {
    private final TagData[] tags;

    TagDataArray(TagData[] tags) {
        this.tags = tags;
    }

    public TagData[] getTags() {
        return tags;
    }

    public int getLength() {
        return tags.length;
    }
}
