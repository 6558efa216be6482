package com.lanvalix.fsc.sample.ejb;

/**
 * Example XDoclet bean source.
 *
 * @ejb.bean
 *     name="Loan"
 *     type="Stateless"
 */
public class LoanBean {
}
