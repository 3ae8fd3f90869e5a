/*
 * Turns kWh usage into cost at a fixed 10.0 per unit, passed through CommonTask's two-decimal
 * conversion; e.g. 1.234 kWh gives 12.34.
 */
package com.solleria.greenhouse.fragments.usagereport;

import com.solleria.greenhouse.commonvalues.CommonTask;

public class UsageCostCalculator {
    public static final double costPerUnit = 10.0;

    public double getCostPerUnit(double usageInKwh) {
        return CommonTask.convertDoubleTo2DecimalPoints(costPerUnit * usageInKwh);
    }
}
