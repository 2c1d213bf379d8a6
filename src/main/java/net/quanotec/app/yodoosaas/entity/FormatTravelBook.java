package net.quanotec.app.yodoosaas.entity;

public class FormatTravelBook {
    public static class TraveData {}
}
