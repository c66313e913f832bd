/*
 * Narrow variant of the error slip that reuses the full layout, changing only the plain width to
 * 32 and the bold width to 16 while the value index stays at 20.
 */
package hr.taltalix.pos.model;

import hr.taltalix.pos.data.PrintParametri;
import hr.taltalix.pos.print.eft.EftTransactionData;

public class TemplateSlipError60 extends TemplateSlipError80 {

    public TemplateSlipError60(final PrintParametri printParametri, final EftTransactionData data,
                               final boolean boldSupport, final boolean isStorno) {
        super(printParametri, data, boldSupport, isStorno);
        // This overwrites the widths set by the parent constructor, and the parent's formatters
        // read these fields at call time, so the new values apply.
        this.lineWidth = 32;
        this.boldLineWidth = 16;
    }
}
