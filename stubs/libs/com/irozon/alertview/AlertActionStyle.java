/* Stand-in for the AlertView library (com.irozon.alertview), which no registry here serves. */
package com.irozon.alertview;

public enum AlertActionStyle { DEFAULT, POSITIVE, NEGATIVE }
