/* Stand-in for the jQuery file the card page names; written for the tests. */
/* The stand-in card page needs no jQuery, so this file is intentionally empty. */
