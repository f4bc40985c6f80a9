// Stand-in for the billing service's plan record: a plan's name and its price in whole yuan.
package com.solberel.stone.jean.poweredit;

public class PlanInfo {
    public String name;
    public int price;
}
