/*
 * Starts the Spring Boot application; @EnableScheduling makes Spring register and run the
 * @Scheduled methods of its beans.
 */
package com.api.BetStrat;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableScheduling
public class BetStratApplication {

	public static void main(String[] args) {
		SpringApplication.run(BetStratApplication.class, args);
	}

}
