/*
 * Gson bean for a pay channel that is also Parcelable, so it can be put in an Intent or Bundle.
 * The Parcel constructor reads the four fields in the same order writeToParcel writes them: id,
 * mode, name, icon. Changing one order without the other shifts every later field.
 */
package io.fennemex.oversea.distribute.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A pay channel of the login reply's pcList. mode 1 pays through the plugin whose
 * getPayChannelId() equals id, mode 2 through a web page.
 */
public class PChannel implements Parcelable {
    @SerializedName("id")
    private int id;
    @SerializedName("mode")
    private int mode;
    @SerializedName("name")
    private String name;
    /**
     * Icon URL.
     */
    @SerializedName("icon")
    private String icon;

    /**
     * No-arg constructor for Gson and for callers using the setters.
     */
    public PChannel() {
    }

    /**
     * Must read id, mode, name, icon in exactly the order writeToParcel writes them.
     */
    protected PChannel(Parcel in) {
        id = in.readInt();
        mode = in.readInt();
        name = in.readString();
        icon = in.readString();
    }

    /**
     * Required by Parcelable; the platform uses it to rebuild single objects and arrays.
     */
    public static final Creator<PChannel> CREATOR = new Creator<PChannel>() {
        @Override
        public PChannel createFromParcel(Parcel in) {
            return new PChannel(in);
        }

        @Override
        public PChannel[] newArray(int size) {
            return new PChannel[size];
        }
    };

    @Override
    public int describeContents() {
        // 0, as the bean holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order here sets the read order in the Parcel constructor.
        dest.writeInt(id);
        dest.writeInt(mode);
        dest.writeString(name);
        dest.writeString(icon);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }
}
