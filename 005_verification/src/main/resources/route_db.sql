-- The PostgreSQL tables that RouteDb reads and writes (database asdi_mtt).

-- one row per fix of a filed route, in order of seq
CREATE TABLE etms_tz_first_fz3 (
  first_fz_rt_id integer NOT NULL,
  d_arpt varchar(10),
  a_arpt varchar(10),
  original_depart_time timestamp,
  original_arrival_time timestamp,
  fix varchar(20),
  seq integer
);

-- seg_name is the hash code of the segment's name "A->B"; 'null' stands for no value
CREATE TABLE decoded_route_segments (
  seg_name integer NOT NULL,
  implicit text,
  derived text
);

-- route_name is the hash code of the route's text; 'null' stands for no value
CREATE TABLE decoded_routes (
  route_name integer NOT NULL,
  dp_name text,
  star_name text,
  start_idx integer,
  end_idx integer,
  top_picks text
);

CREATE TABLE airway_runs (
  flight_id integer NOT NULL,
  start_dt timestamp NOT NULL,
  end_dt timestamp NOT NULL,
  airway varchar(10) NOT NULL,
  idx1 real NOT NULL,
  idx2 real NOT NULL
);

CREATE TABLE star_dp_runs (
  flight_id integer NOT NULL,
  dt timestamp NOT NULL,
  airport varchar(10) NOT NULL,
  fna_name varchar(10) NOT NULL
);
