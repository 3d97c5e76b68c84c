/*
 * Lists the supported printer kinds, each named by make and print method, thermal or dot-matrix.
 */
package com.dravevo.android.financemanager.constants;

public enum PrinterType
{
    Logon_Thermal, ISP_Thermal, NGX_Thermal_New, NGX_Thermal, Coinel_Thermal, Softland_Thermal_New,
    Softland_Thermal_Old, Analogic_Thermal, Softland_DotMatrix
}
