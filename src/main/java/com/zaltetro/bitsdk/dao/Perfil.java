/*
 * Holds a profile name and the start and end of its validity, and moves them between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor use the same order: name,
 * start date, end date, with each date stored as epoch milliseconds.
 */
package com.zaltetro.bitsdk.dao;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Card perfil. It contains the latest information about card current profile.
 */
public class Perfil implements Parcelable {

    private String name;
    private Date fechaValidezInicio;
    private Date fechaValidezFinal;

    // region === Contructors ===

    public Perfil() {

    }

    protected Perfil(Parcel in) {
        this.name = in.readString();
        // Each date comes back as a new Date holding the written millisecond value.
        this.fechaValidezInicio = new Date(in.readLong());
        this.fechaValidezFinal = new Date(in.readLong());
    }
    //endregion

    //region === Parcelable stuff ===
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        // getTime is called with no null check, so both dates must be set before this profile is
        // parcelled, including when it sits inside a Tarjeta's perfiles list.
        dest.writeLong(this.fechaValidezInicio.getTime());
        dest.writeLong(this.fechaValidezFinal.getTime());
    }

    /**
     * Android looks up this static field to rebuild Perfil objects, and its methods only delegate
     * to the helpers above.
     */
    public static final Parcelable.Creator<Perfil> CREATOR
            = new Parcelable.Creator<Perfil>() {
        public Perfil readPerfil(Parcel in) {
            return new Perfil(in);
        }

        public Perfil[] newPerfilArray(int size) {
            return new Perfil[size];
        }

        @Override
        public Perfil createFromParcel(Parcel in) {
            return readPerfil(in);
        }

        @Override
        public Perfil[] newArray(int size) {
            return newPerfilArray(size);
        }
    };

    public Date getFechaValidezFinal() {
        return fechaValidezFinal;
    }

    public Date getFechaValidezInicio() {
        return fechaValidezInicio;
    }

    public String getNombre() {
        return name;
    }

    public void setFechaValidezFinal(Date fechaValidezFinal) {
        this.fechaValidezFinal = fechaValidezFinal;
    }

    public void setFechaValidezInicio(Date fechaValidezInicio) {
        this.fechaValidezInicio = fechaValidezInicio;
    }

    public void setNombre(String nombre) {
        this.name = nombre;
    }

    //endregion
}
