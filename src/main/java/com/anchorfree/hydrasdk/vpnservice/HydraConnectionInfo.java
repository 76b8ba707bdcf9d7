/*
 * Parcelable value that pairs a domain with its IP strings, so it can be passed between Android
 * components and printed as JSON. The parcel constructor must read fields in the order
 * writeToParcel writes them: domain first, then the string list.
 */
package com.anchorfree.hydrasdk.vpnservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HydraConnectionInfo implements Parcelable {

    public static final Parcelable.Creator<HydraConnectionInfo> CREATOR = new Parcelable.Creator<HydraConnectionInfo>() {
        @Override
        public HydraConnectionInfo createFromParcel(Parcel source) {
            return new HydraConnectionInfo(source);
        }

        @Override
        public HydraConnectionInfo[] newArray(int size) {
            return new HydraConnectionInfo[size];
        }
    };
    private final String domain;
    private final List<String> ips = new ArrayList<String>();

    protected HydraConnectionInfo(Parcel in) {
        this.domain = in.readString();

        this.ips.addAll(in.createStringArrayList());
    }

    /**
     * The given list is copied, so later changes to the caller's list do not show here; a null
     * list makes addAll throw.
     */
    public HydraConnectionInfo(String domain, List<String> ips) {
        this.domain = domain;
        this.ips.addAll(ips);
    }

    public String getDomain() {
        return domain;
    }

    /**
     * Returns the internal list itself, so callers who modify it change this object.
     */
    public List<String> getIps() {
        return ips;
    }

    /**
     * First address, or an empty string when the list is empty, because get(0) throws and the
     * catch handles it.
     */
    public String getIp() {
        try {
            return ips.get(0);
        } catch (Throwable e) {
            return "";
        }
    }

    @Override
    public String toString() {
        JSONObject jo = new JSONObject();
        JSONArray ja = new JSONArray();
        try {
            jo.put("domain", domain);
            for (String ip : ips) {
                ja.put(ip);
            }
            jo.put("ips", ja);
        } catch (JSONException e) {
            // Falls back to an empty JSON object if building the JSON fails.
            return "{}";
        }

        return jo.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.domain);
        dest.writeStringList(this.ips);
    }
}
