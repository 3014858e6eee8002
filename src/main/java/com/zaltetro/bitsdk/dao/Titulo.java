/*
 * Holds one title read from a card: identifiers and profile as text, four load and four reload
 * dates, trips left as text, two float savings figures, and a warning count with its messages. It
 * moves between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * handle the same sixteen fields in the same order and types. Null dates are written as 0, so a
 * Titulo can be parcelled with any date unset.
 */
package com.zaltetro.bitsdk.dao;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Card titulo. It contains the latest information about card operations for this title
 */
public class Titulo implements Parcelable {
    private String idTitulo;
    private String nombreTitulo;
    private String perfilTitulo;
    private Date fechaInicioCarga;
    private Date fechaFinCarga;
    private Date fechaPrimerUsoCarga;
    private Date fechaTopeValidacionCarga;
    private Date fechaInicioRecarga;
    private Date fechaFinRecarga;
    private Date fechaPrimerUsoRecarga;
    private Date fechaTopeValidacionRecarga;
    private String viajesDisponibles;
    private float ahorro;
    private float ahorroCO2;
    /**
     * Kept apart from warningMessages; neither the setters nor the Parcel code make this count
     * match the list's size.
     */
    private int numWarnings;
    /**
     * Starts as an empty list, so getWarningMessages on a new Titulo returns a list, not null.
     */
    private List<String> warningMessages = new ArrayList<>();


    // region === Constructors ===
    public Titulo() {

    }

    /**
     * Reads three strings, eight longs, a string, two floats, an int and a string list, the same
     * sequence writeToParcel writes. Changing the count, order or type on only one side shifts
     * every later field onto the wrong bytes.
     */
    protected Titulo(Parcel in) {

        this.idTitulo = in.readString();
        this.nombreTitulo = in.readString();
        this.perfilTitulo = in.readString();
        // No null marker exists for dates, so a date that was null when written comes back as new
        // Date(0), the epoch instant, not as null. For example, a null fechaFinCarga is written as
        // 0L and read back as Date(0L).
        this.fechaInicioCarga = new Date(in.readLong());
        this.fechaFinCarga = new Date(in.readLong());
        this.fechaPrimerUsoCarga = new Date(in.readLong());
        this.fechaTopeValidacionCarga = new Date(in.readLong());
        this.fechaInicioRecarga = new Date(in.readLong());
        this.fechaFinRecarga = new Date(in.readLong());
        this.fechaPrimerUsoRecarga = new Date(in.readLong());
        this.fechaTopeValidacionRecarga = new Date(in.readLong());
        this.viajesDisponibles = in.readString();
        this.ahorro = in.readFloat();
        this.ahorroCO2 = in.readFloat();
        this.numWarnings = in.readInt();
        // createStringArrayList returns null for a list that writeStringList wrote as null, so a
        // null warningMessages survives the round trip as null, unlike the dates.
        this.warningMessages = in.createStringArrayList();
    }

    //region === Parcelable stuff ===

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.idTitulo);
        dest.writeString(this.nombreTitulo);
        dest.writeString(this.perfilTitulo);

        // Dates are written in the order the Parcel constructor reads them; null is written as 0
        dest.writeLong(this.fechaInicioCarga != null ? this.fechaInicioCarga.getTime() : 0L);
        dest.writeLong(this.fechaFinCarga != null ? this.fechaFinCarga.getTime() : 0L);
        dest.writeLong(this.fechaPrimerUsoCarga != null ? this.fechaPrimerUsoCarga.getTime() : 0L);
        dest.writeLong(this.fechaTopeValidacionCarga != null ? this.fechaTopeValidacionCarga.getTime() : 0L);
        dest.writeLong(this.fechaInicioRecarga != null ? this.fechaInicioRecarga.getTime() : 0L);
        dest.writeLong(this.fechaFinRecarga != null ? this.fechaFinRecarga.getTime() : 0L);
        dest.writeLong(this.fechaPrimerUsoRecarga != null ? this.fechaPrimerUsoRecarga.getTime() : 0L);
        dest.writeLong(this.fechaTopeValidacionRecarga != null ? this.fechaTopeValidacionRecarga.getTime() : 0L);

        // writeString accepts null and readString returns it as null, so viajesDisponibles needs
        // no guard.
        dest.writeString(this.viajesDisponibles);
        dest.writeFloat(this.ahorro);
        dest.writeFloat(this.ahorroCO2);
        dest.writeInt(this.numWarnings);
        dest.writeStringList(this.warningMessages);
    }

    /**
     * Android finds this static field to rebuild Titulo objects, including when Tarjeta reads its
     * titulos list. createFromParcel and newArray only delegate to readTitulo and newTituloArray.
     */
    public static final Parcelable.Creator<Titulo> CREATOR
            = new Parcelable.Creator<Titulo>() {
        public Titulo readTitulo(Parcel in) {
            return new Titulo(in);
        }

        public Titulo[] newTituloArray(int size) {
            return new Titulo[size];
        }

        @Override
        public Titulo createFromParcel(Parcel in) {
            return readTitulo(in);
        }

        @Override
        public Titulo[] newArray(int size) {
            return newTituloArray(size);
        }
    };

    public float getAhorro() {
        return ahorro;
    }

    public float getAhorroCO2() {
        return ahorroCO2;
    }

    public Date getFechaFinCarga() {
        return fechaFinCarga;
    }

    public Date getFechaFinRecarga() {
        return fechaFinRecarga;
    }

    public Date getFechaInicioCarga() {
        return fechaInicioCarga;
    }

    public Date getFechaInicioRecarga() {
        return fechaInicioRecarga;
    }

    public Date getFechaPrimerUsoCarga() {
        return fechaPrimerUsoCarga;
    }

    public Date getFechaPrimerUsoRecarga() {
        return fechaPrimerUsoRecarga;
    }

    public Date getFechaTopeValidacionCarga() {
        return fechaTopeValidacionCarga;
    }

    public Date getFechaTopeValidacionRecarga() {
        return fechaTopeValidacionRecarga;
    }

    public String getIdTitulo() {
        return idTitulo;
    }

    public String getNombreTitulo() {
        return nombreTitulo;
    }

    public int getNumWarnings() {
        return numWarnings;
    }

    public String getPerfilTitulo() {
        return perfilTitulo;
    }

    public String getViajesDisponibles() {
        return viajesDisponibles;
    }

    /**
     * Returns the stored list itself; adding to it changes this Titulo and what it later writes,
     * but leaves numWarnings unchanged.
     */
    public List<String> getWarningMessages() {
        return warningMessages;
    }

    public void setAhorro(float ahorro) {
        this.ahorro = ahorro;
    }

    public void setAhorroCO2(float ahorroCO2) {
        this.ahorroCO2 = ahorroCO2;
    }

    public void setFechaFinCarga(Date fechaFinCarga) {
        this.fechaFinCarga = fechaFinCarga;
    }

    public void setFechaFinRecarga(Date fechaFinRecarga) {
        this.fechaFinRecarga = fechaFinRecarga;
    }

    /**
     * Any of the eight date setters may take null, which writeToParcel turns into 0.
     */
    public void setFechaInicioCarga(Date fechaInicioCarga) {
        this.fechaInicioCarga = fechaInicioCarga;
    }

    public void setFechaInicioRecarga(Date fechaInicioRecarga) {
        this.fechaInicioRecarga = fechaInicioRecarga;
    }

    public void setFechaPrimerUsoCarga(Date fechaPrimerUsoCarga) {
        this.fechaPrimerUsoCarga = fechaPrimerUsoCarga;
    }

    public void setFechaPrimerUsoRecarga(Date fechaPrimerUsoRecarga) {
        this.fechaPrimerUsoRecarga = fechaPrimerUsoRecarga;
    }

    public void setFechaTopeValidacionCarga(Date fechaTopeValidacionCarga) {
        this.fechaTopeValidacionCarga = fechaTopeValidacionCarga;
    }

    public void setFechaTopeValidacionRecarga(Date fechaTopeValidacionRecarga) {
        this.fechaTopeValidacionRecarga = fechaTopeValidacionRecarga;
    }

    public void setIdTitulo(String idTitulo) {
        this.idTitulo = idTitulo;
    }

    public void setNombreTitulo(String nombreTitulo) {
        this.nombreTitulo = nombreTitulo;
    }

    public void setNumWarnings(int numWarnings) {
        this.numWarnings = numWarnings;
    }

    public void setPerfilTitulo(String perfilTitulo) {
        this.perfilTitulo = perfilTitulo;
    }

    public void setViajesDisponibles(String viajesDisponibles) {
        this.viajesDisponibles = viajesDisponibles;
    }

    /**
     * Stores the given reference without copying it; null is allowed and is parcelled as a null
     * list.
     */
    public void setWarningMessages(List<String> warningMessages) {
        this.warningMessages = warningMessages;
    }
    //endregion
}
