/*
 * Checks that ErrorEnum.getError maps 400, 401 and 403 to message strings and returns 0 for an
 * unmapped code such as 404.
 */
package com.talletro.icam.error;

import static org.junit.Assert.assertEquals;

import com.talletro.icam.R;

import org.junit.Test;

public class ErrorEnumTest {

	@Test
	public void mapsTheHttpErrorsItKnows() {
		assertEquals(R.string.param_error_or_illegal, ErrorEnum.getError(400));
		assertEquals(R.string.unauthorized_access, ErrorEnum.getError(401));
		assertEquals(R.string.unauthorized_access, ErrorEnum.getError(403));
		assertEquals(0, ErrorEnum.getError(404));
	}
}
