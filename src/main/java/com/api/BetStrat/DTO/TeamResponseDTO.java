/*
 * Declares an empty type: no fields, no methods and no annotations.
 */
package com.api.BetStrat.DTO;

public class TeamResponseDTO {

}
