package com.lanveria.engineddz;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.lanveria.engineddz.tv.R;

/** The packaged resources carry the ids that the committed R.java gives. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	@Test
	public void resourcesResolveAtTheirRValues() {
		assertEquals("斗地主", RuntimeEnvironment.getApplication().getString(R.string.app_name));
	}
}
