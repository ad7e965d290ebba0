package net.eltatra.doctor.entity;

import java.io.Serializable;

/** One line of the income statistics, as the server sends it; the app reads none of its fields. */
public class IncomeDetailList implements Serializable {
}
