/*
 * Holds what is known about one card: a Date now, eight strings, two validity dates, and lists of
 * Perfil and Titulo. It moves between Android components as a Parcelable. writeToParcel writes the
 * fields in one fixed sequence, and the Parcel constructor reads them back in that same sequence.
 * A field added, removed or retyped on one side must therefore change at the same position on the
 * other.
 */
package com.zaltetro.bitsdk.dao;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Current card information.
 */
public class Tarjeta implements Parcelable {

    private Date now;
    private String emisor;
    private String fabricante;
    private String prepersonalizador;
    private String personalizador;
    private String cardNumber;
    private String numChip;

    private Date fechaInicioValidez;
    private Date fechaFinalValidez;

    private String lote;
    private String numSerieLote;

    private List<Perfil> perfiles;
    private List<Titulo> titulos;

    //region === Constructors ===
    public Tarjeta() {

    }

    /**
     * Expects exactly the layout writeToParcel produces: a long, six strings, two longs, two
     * strings, then two lists. A different order would put every later value into the wrong field.
     */
    protected Tarjeta(Parcel in) {
        this.now = new Date(in.readLong());
        this.emisor = in.readString();
        this.fabricante = in.readString();
        this.prepersonalizador = in.readString();
        this.personalizador = in.readString();
        this.cardNumber = in.readString();
        this.numChip = in.readString();
        this.fechaInicioValidez = new Date(in.readLong());
        this.fechaFinalValidez = new Date(in.readLong());
        this.lote = in.readString();
        this.numSerieLote = in.readString();
        // Each list is created here first because readList adds into the list it is given instead
        // of returning a new one.
        this.perfiles = new ArrayList<>();
        // Elements are rebuilt through their own Parcelable CREATOR, located by the class name
        // writeList stores, with the app's class loader.
        in.readList(this.perfiles, Perfil.class.getClassLoader());
        this.titulos = new ArrayList<>();
        in.readList(this.titulos, Titulo.class.getClassLoader());
    }
    //region === Parcelable stuff ===

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // now, fechaInicioValidez and fechaFinalValidez are written through getTime with no null
        // check, so all three must be set before the card is parcelled. Titulo instead writes a
        // null date as 0.
        dest.writeLong(this.now.getTime());
        dest.writeString(this.emisor);
        dest.writeString(this.fabricante);
        dest.writeString(this.prepersonalizador);
        dest.writeString(this.personalizador);
        dest.writeString(this.cardNumber);
        dest.writeString(this.numChip);
        dest.writeLong(this.fechaInicioValidez.getTime());
        dest.writeLong(this.fechaFinalValidez.getTime());
        dest.writeString(this.lote);
        dest.writeString(this.numSerieLote);
        // writeList marks a null list so that readList adds nothing, so a card with null perfiles
        // or titulos comes back with empty lists. Elements are written through their own
        // writeToParcel.
        dest.writeList(this.perfiles);
        dest.writeList(this.titulos);
    }

    /**
     * Android looks up this static field to rebuild Tarjeta objects; createFromParcel and newArray
     * just delegate to readTarjeta and newTarjetaArray.
     */
    public static final Parcelable.Creator<Tarjeta> CREATOR
            = new Parcelable.Creator<Tarjeta>() {
        public Tarjeta readTarjeta(Parcel in) {
            return new Tarjeta(in);
        }

        public Tarjeta[] newTarjetaArray(int size) {
            return new Tarjeta[size];
        }

        @Override
        public Tarjeta createFromParcel(Parcel in) {
            return readTarjeta(in);
        }

        @Override
        public Tarjeta[] newArray(int size) {
            return newTarjetaArray(size);
        }
    };

    public String getCardNumber() {
        return cardNumber;
    }

    public String getEmisor() {
        return emisor;
    }

    public String getFabricante() {
        return fabricante;
    }

    public Date getFechaFinalValidez() {
        return fechaFinalValidez;
    }

    public Date getFechaInicioValidez() {
        return fechaInicioValidez;
    }

    public String getLote() {
        return lote;
    }

    public Date getNow() {
        return now;
    }

    public String getNumChip() {
        return numChip;
    }

    public String getNumSerieLote() {
        return numSerieLote;
    }

    /**
     * Returns the stored list itself, so a caller's changes show in this card.
     */
    public List<Perfil> getPerfiles() {
        return perfiles;
    }

    public String getPersonalizador() {
        return personalizador;
    }

    public String getPrepersonalizador() {
        return prepersonalizador;
    }

    public List<Titulo> getTitulos() {
        return titulos;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setEmisor(String emisor) {
        this.emisor = emisor;
    }

    public void setFabricante(String fabricante) {
        this.fabricante = fabricante;
    }

    public void setFechaFinalValidez(Date fechaFinalValidez) {
        this.fechaFinalValidez = fechaFinalValidez;
    }

    public void setFechaInicioValidez(Date fechaInicioValidez) {
        this.fechaInicioValidez = fechaInicioValidez;
    }

    public void setLote(String lote) {
        this.lote = lote;
    }

    public void setNow(Date now) {
        this.now = now;
    }

    public void setNumChip(String numChip) {
        this.numChip = numChip;
    }

    public void setNumSerieLote(String numSerieLote) {
        this.numSerieLote = numSerieLote;
    }

    /**
     * Keeps the given list reference without copying it; null is allowed.
     */
    public void setPerfiles(List<Perfil> perfiles) {
        this.perfiles = perfiles;
    }

    public void setPersonalizador(String personalizador) {
        this.personalizador = personalizador;
    }

    public void setPrepersonalizador(String prepersonalizador) {
        this.prepersonalizador = prepersonalizador;
    }

    public void setTitulos(List<Titulo> titulos) {
        this.titulos = titulos;
    }
    //endregion

}
