// Stand-in for the SumUp SDK type (not served by any registry): a type only; the app never gets a
// SumUp transaction, so payments stay unpaid.
package com.sumup.merchant.Models;

public class TransactionInfo {
}
