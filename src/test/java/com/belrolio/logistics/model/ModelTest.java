/*
 * Checks small model behaviours. A Message added through MessageUtil should come back equal.
 * SiteVisit.NONE should be found in a HashSet, which needs consistent equals and hashCode.
 * Fractional amounts of one fluid that sum to zero should leave a compartment with no filled
 * fluid.
 */
package com.belrolio.logistics.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrolio.logistics.AppTest;
import com.belrolio.logistics.log.MessageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Models as the data layer keeps them: their ids, and the fluid kept in a compartment.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    @Test
    public void modelsKeepTheirIds() {
        AppTest.backend();
        Message message = new Message("Route Saved.");
        MessageUtil.addMessage(message);
        // List.of equality compares elements with equals, so the stored message must equal the one
        // added.
        assertEquals(List.of(message), MessageUtil.getMessages());

        Set<SiteVisit> visits = new HashSet<>();
        visits.add(SiteVisit.NONE);
        assertTrue(visits.contains(SiteVisit.NONE));
    }

    @Test
    public void unloadingTheSumOfFractionalLoadsEmptiesTheFluid() {
        TruckCompartmentContents front = new TruckCompartmentContents(1, "Front",
                new TruckCompartmentContents.FluidContent(1, 0.1));
        front.addFluidContent(new TruckCompartmentContents.FluidContent(1, 0.2));
        // In doubles, 0.1 + 0.2 is 0.30000000000000004, so subtracting 0.3 leaves about 5.55e-17
        // rather than zero; the compartment must still count as empty.
        front.addFluidContent(new TruckCompartmentContents.FluidContent(1, -0.3));
        assertTrue(front.getFilledFluidIds().isEmpty());
    }
}
