package net.quanotec.app.yodoosaas.entity;

public class StaticData {
    public static class CurrencyBean {}
    public static class LocalTravelBean {}
    public static class OutTravelBean {}
    public static class PaymentTypeBean {}
    public static class TravelBean {}
    public static class UnitBean {}
}
