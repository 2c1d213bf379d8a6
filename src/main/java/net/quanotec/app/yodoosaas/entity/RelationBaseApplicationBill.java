package net.quanotec.app.yodoosaas.entity;

public class RelationBaseApplicationBill {
}
