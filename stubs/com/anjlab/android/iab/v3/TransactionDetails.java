// Stand-in for the in-app billing library's TransactionDetails (no billing service here): the details
// of a purchase, which the app only passes on.
package com.anjlab.android.iab.v3;

public class TransactionDetails {
}
