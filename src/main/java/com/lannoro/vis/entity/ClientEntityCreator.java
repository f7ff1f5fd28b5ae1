/*
 * Rebuilds a ClientEntity from a Parcel by reading its fields directly in a fixed order.
 */
package com.lannoro.vis.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ClientEntity 反序列化，顺序与 writeToParcel 相同
 */
public class ClientEntityCreator implements Parcelable.Creator<ClientEntity> {
    @Override
    public ClientEntity createFromParcel(Parcel parcel) {
        ClientEntity entity = new ClientEntity();
        // Booleans travel as bytes, and any nonzero byte reads as true. The order is current flag,
        // ip, port, nick, mac, app id, login id, online flag; changing one side alone shifts every
        // later field.
        entity.is_current_ = parcel.readByte() != 0;
        entity.client_ip_ = parcel.readString();
        entity.client_port_ = parcel.readInt();
        entity.user_nick_ = parcel.readString();
        entity.user_mac_ = parcel.readString();
        entity.client_app_id_ = parcel.readString();
        entity.login_id_ = parcel.readString();
        entity.is_online_ = parcel.readByte() != 0;
        return entity;
    }

    @Override
    public ClientEntity[] newArray(int size) {
        return new ClientEntity[size];
    }
}
