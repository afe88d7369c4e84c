/*
 * The data of one point of a data-screen line chart, attached to the chart Entry so that the
 * chart's marker (view.CustomMarkerView) can show it when the point is touched: the date, one or
 * two labelled values (tip1/num1, tip2/num2), and left, which says that the point lies in the left
 * half of the chart so that the marker opens towards the right.
 */
package com.solvevex.weixiaobao.entity;

public class ChartSimpleEntity {

    private String date;
    private String tip1;
    private String num1;
    private String tip2;
    private String num2;
    private boolean left;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTip1() {
        return tip1;
    }

    public void setTip1(String tip1) {
        this.tip1 = tip1;
    }

    public String getNum1() {
        return num1;
    }

    public void setNum1(String num1) {
        this.num1 = num1;
    }

    public String getTip2() {
        return tip2;
    }

    public void setTip2(String tip2) {
        this.tip2 = tip2;
    }

    public String getNum2() {
        return num2;
    }

    public void setNum2(String num2) {
        this.num2 = num2;
    }

    public boolean isLeft() {
        return left;
    }

    public void setLeft(boolean left) {
        this.left = left;
    }
}
