/*
 * Declares one callback that hands a Boolean to its implementer.
 */
package com.velvanex.controlcenter.AH;

public interface DataTransferInterface {
    void setValues(Boolean b);
}
