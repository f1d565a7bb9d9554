package cube.core;
