package com.handmark.express.movies;

import com.handmark.mpp.controller.BaseActivityController;

public class MovieSearchController extends BaseActivityController {
	public enum SearchType { TheaterSearch, MovieSearch }
}
