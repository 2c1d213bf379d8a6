package net.quanotec.app.yodoosaas.entity;

public class SearchData {
    public enum DataType { Message, More, Contact, Header, Report, Schedule, Notice, Travel, Expenses, Bill }
}
