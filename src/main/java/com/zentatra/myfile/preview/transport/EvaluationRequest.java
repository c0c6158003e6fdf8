package com.zentatra.myfile.preview.transport;

/**
 * Body of an evaluation request, sent as JSON to the evaluation endpoint.
 */
public class EvaluationRequest {
	private String firstName;
	private String lastName;
	private String email;

	public EvaluationRequest(String firstName, String lastName, String email) {
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
	}
}
