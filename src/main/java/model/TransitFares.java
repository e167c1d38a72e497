package model;

// Fares in pesos; the trips a balance pays for are balance / fare
public abstract class TransitFares {

    public static int transmilenioFare = 3200;
    public static int transmicableFare = 3200;
    public static int sitpFare = 3000;
    public static int transferBonus = 200;
    public static int prepaidFare = 3200;
    public static int icaFare = 2500;
    public static int seniorFare = 2700;
    public static int jacFare = 2500;
    public static int jaiFare = 2500;
    public static int singleFare = 3200;
    public static int transmilenioBonus = 3200;

}
