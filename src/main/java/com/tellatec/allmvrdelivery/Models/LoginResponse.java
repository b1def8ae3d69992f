package com.tellatec.allmvrdelivery.Models;

import com.google.gson.annotations.SerializedName;

/**
 * The rider's profile as the server answers a login. Gson fills the fields; callers read them
 * through the getters, as properties from Kotlin.
 */
public class LoginResponse {
    @SerializedName("message")
    private String message;
    @SerializedName("id")
    private long id;
    @SerializedName("name")
    private String name;
    @SerializedName("phoneNumber")
    private String phoneNumber;
    @SerializedName("email")
    private String email;
    @SerializedName("vehicleNumber")
    private String vehicleNumber;
    @SerializedName("vehicleType")
    private String vehicleType;
    @SerializedName("image")
    private String image;

    public String getMessage() {
        return message;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public String getImage() {
        return image;
    }
}
