package net.quanotec.app.yodoosaas.entity;

public class SaveCtripOrderInfo {
}
