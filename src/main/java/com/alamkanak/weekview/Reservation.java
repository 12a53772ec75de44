/*
 * Holds one reservation record: its id, registration time, start and end, duration, state, the
 * linked member and staff numbers, and slot limits. Each of the four constructors fills a
 * different subset of fields. Fields a constructor skips keep Java defaults or the initial values
 * below, so nReservations stays 0 and maxReservations 9999 unless the third constructor sets them.
 * The two static comparators sort lists by registration time or by start time.
 */
package com.alamkanak.weekview;

import java.util.Calendar;
import java.util.Comparator;

public class Reservation {
    public int idReservation;
    public Calendar regist;
    public Calendar start;
    /**
     * No constructor sets startOriginal or endOriginal; they stay null until assigned directly.
     */
    public Calendar startOriginal;
    public Calendar end;
    public Calendar endOriginal;
    public int idDuration;
    public int duration;
    public int state;
    public int fk_numSocio;
    public int fk_numFuncionario;
    public String nickname = "";

    public boolean definitive=true;
    /**
     * Starts as the string "0" and is read and written only through getFrequency and setFrequency.
     */
    private String mFrequency = "0";
    //Horario Limits
    public Integer fk_idTarefas=null;
    public int nReservations = 0;
    public int maxReservations = 9999;
    public int idHorarioFuncionarios;

    /**
     * Both sides must have regist set, and only the first constructor sets it; if either side is
     * null, compare throws NullPointerException.
     */
    public static Comparator<Reservation> orderByRegist = new Comparator<Reservation>() {
        @Override
        public int compare(Reservation lhs, Reservation rhs) {
            return lhs.regist.compareTo(rhs.regist);
        }
    };
    /**
     * Every constructor copies its start argument, so this comparator works on any instance whose
     * start argument was non-null.
     */
    public static Comparator<Reservation> orderByStart = new Comparator<Reservation>() {
        @Override
        public int compare(Reservation lhs, Reservation rhs) {
            return lhs.start.compareTo(rhs.start);
        }
    };

    public Reservation(int idReservation, Calendar regist, Calendar start, Calendar end, int idDuration, int duration, int state, int fk_numSocio, int fk_numFuncionario) {
        this.idReservation = idReservation;
        this.regist = regist;
        this.start = start;
        this.end = end;
        this.idDuration = idDuration;
        this.duration = duration;
        this.state = state;
        this.fk_numSocio = fk_numSocio;
        this.fk_numFuncionario = fk_numFuncionario;
    }

    /**
     * Leaves regist, the ids and nickname at their defaults, so orderByRegist cannot sort these
     * objects.
     */
    public Reservation(Calendar start, Calendar end, int duration, int state, int idDuration){
        this.start = start;
        this.end = end;
        this.duration = duration;
        this.state = state;
        this.idDuration = idDuration;
    }

    /**
     * The only constructor that overrides the default slot counters, for example 3 taken of 10
     * allowed.
     */
    public Reservation(Calendar start, Calendar end, int duration, int nReservations, int maxReservations, int state){
        this.start = start;
        this.end = end;
        this.duration = duration;
        this.nReservations = nReservations;
        this.maxReservations = maxReservations;
        this.state = state;
    }

    /**
     * Keeps idDuration at 0 and sets idHorarioFuncionarios instead.
     */
    public Reservation(int idHorarioFuncionarios, Calendar start, Calendar end, int duration, int state) {
        this.idHorarioFuncionarios = idHorarioFuncionarios;
        this.start = start;
        this.end = end;
        this.duration = duration;
        this.state = state;
    }

    public String getFrequency() {
        return mFrequency;
    }

    public void setFrequency(String frequency) {
        this.mFrequency = frequency;
    }

}
